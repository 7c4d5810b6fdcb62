/*
 * Static helpers shared across the app: a gated debug print, string checks, Paint-based text
 * sizing, an icon span builder, a spin animation, a random int, and tests that decide which input
 * devices count as game controllers. Most methods report through Syo, so their output appears only
 * when isRelease is false. logHandleIdList walks the system's input devices, drops names matched
 * as keyboards or remotes, passes the rest through isGameControllerDevice, and logs a
 * HandlesManager mode for each match. Of the public static fields, only isRelease is read by the
 * methods here.
 */
package com.miretix.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.input.InputManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.miretix.manager.HandlesManager;

import java.util.Random;
import java.util.regex.Pattern;

public class CMd {
	public static boolean isRelease = true; // 是否是正式环境
	public static int screenWidth, screenHeight;

	public static boolean isQueFirst = true; // true表示是第一次排队
	public static String queBgUrl;
	public static float scaleTextHeight_Top = 0.80f, scaleTextHeight_Bottom = 1.25f; // "待最终确认"提示文字，上下两层显示的缩放比例
	public static float scaleHandleTextHeight_Bottom = 1.45f; // "待最终确认"提示 手柄icon缩放比例
	public static float scaleWheelHeight_Top = 0.90f, scaleWheelHeight_Bottom = 1.15f; // "待最终确认"提示小圆圈icon上下两层显示的缩放比例
	public static float scaleImageHeight_Top = 0.80f; // "待最终确认"提示整个图片显示的缩放比例
	public static String contentStr, topstr = "";

	public static String versionNameStr;

	public static boolean isFinish_CloudGameActivity; // true=当前CloudGameActivity已经finish了

	// 开始旋转动画
	public static void startRotationAnimation(ImageView rotatingImage) {

		// 创建旋转动画
		ObjectAnimator animator = ObjectAnimator.ofFloat(rotatingImage, "rotation", 0f, 360f);
		// From 0 to 360 degrees in 1000 ms with a linear curve gives one full turn per second, and
		// RESTART jumps back to 0 each cycle so the turn has no visible seam.
		animator.setDuration(1000);// 设置旋转一周所需的时间为1000毫秒
		animator.setInterpolator(new LinearInterpolator());// 设置动画插值器为线性插值，以保持恒定的速度
		animator.setRepeatCount(ObjectAnimator.INFINITE); // 设置循环次数为无限次
		animator.setRepeatMode(ObjectAnimator.RESTART);// 设置动画重复模式为重新播放，即每次循环都从起始值重新开始旋转
		animator.start();// 启动动画

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
	}

	// 统一打印日志
	public static void Syo(String content) {
		// isRelease starts true, so nothing prints unless other code sets it to false.
		if (!isRelease) {
			System.out.println(content);
		}
	}

	// 判断是否为空
	public static boolean isNull(String content) {
		// The literal text "null" also counts as empty, which catches a null reference that string
		// concatenation has already turned into text.
		if (content == null || content.equals("null") || content.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算给定文本在指定宽度下能容纳的最大字号
	 *
	 * @param text
	 *            需要测量的文本内容，如果为<4位，则自动显示16，17，18，19，20，21，22，23，24，25，26，27，28其中一个字号
	 * @param maxWidth
	 *            文本最大宽度限制
	 * @param paint
	 *            用于测量文本宽度的画笔对象
	 * @return 在不超过maxWidth的情况下，能容纳的最大字号
	 */
	public static float calculateAppropriateTextSize(String text, float maxWidth, Paint paint) {
		CMd.Syo("字号问题===内容===" + text + "   " + maxWidth);
		// Null or empty text returns 16 without touching the paint.
		if (isNull(text)) {
			return 16;
		}

		if (text.length() < 4) {
			// Short text tries whole sizes from 28 down to 16 and returns the first whose width is
			// strictly under maxWidth; if even 16 is too wide, control falls through to the search
			// below instead of returning 16.
			for (int textSize = 28; textSize >= 16; textSize--) {
				// Each probe leaves its size on the caller's paint, so the paint ends at the last
				// size tried, which need not be the size returned.
				paint.setTextSize(textSize);
				float textWidth = paint.measureText(text);

				if (textWidth < maxWidth) {
					return textSize;
				}
			}
		}

		float minTextSize = 20; // 设置字体大小范围
		float maxTextSize = 100;
		// Midpoints may be fractional; a fitting probe moves the lower bound one past it, and a
		// too-wide probe becomes the upper bound. If every probe fits, the probes run 60, 80.5,
		// 90.75, 95.875, 98.4375 and 99.71875, the lower bound passes 100, and the result is 99.
		while (minTextSize < maxTextSize) {
			float textSize = (minTextSize + maxTextSize) / 2;
			paint.setTextSize(textSize);

			float textWidth = paint.measureText(text);

			if (textWidth < maxWidth) {
				minTextSize = textSize + 1;
			} else {
				maxTextSize = textSize;
			}
		}
		return maxTextSize - 1; // 返回适应宽度的字号
	}

	/**
	 * 判断是否是汉子
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isHanzi(char c) {
		// UnicodeBlock.of on a char sees only the Basic Multilingual Plane, and only these three
		// blocks count, so CJK punctuation, kana and Hangul return false.
		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
	}

	/**
	 * 统计当前发送的字符串中，包含"+"的个数
	 * 
	 * @param cmd
	 * @return
	 */
	public static int countPlusSigns(String cmd) {
		// 检查字符串是否为空
		if (cmd == null || cmd.isEmpty()) {
			return 0;
		}
		// 使用split方法按照"+"号进行分割，然后计数
		String[] parts = cmd.split("\\+", -1);
		// A limit of -1 keeps trailing empty pieces, so "A+B+C" gives 2 and "A+B+" gives 2 too.
		return parts.length - 1;
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The star allows zero digits, so an empty string counts as numeric; signs and decimal
		// points do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	// 通过资源ID创建带图片的SpannableString
	public static SpannableString createSpannableByResId(Context context, View view, int resourceId, String text) {
		try {
			// 将资源ID转换为Bitmap
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

			// 获取Bitmap的宽度和高度
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			Syo("当前自定义布局项内容===组合键===bitmap图片长宽==" + width + "   " + height);

			// 图片对应view的固定尺寸
			float drawableWidth = 167f;
			float drawableHeight = 167f;
			Syo("当前自定义布局项内容===组合键===view图片长宽==" + drawableWidth + "   " + drawableHeight);

			// 计算缩放比例
			float scaleX = drawableWidth / width;
			float scaleY = drawableHeight / height;
			scaleX = scaleX / 2;
			scaleY = scaleY / 2;

			// 按比例缩放 Bitmap
			Syo("当前自定义布局项内容===组合键===图片长宽==" + scaleX + "   " + scaleY);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
					true);

			// 使用缩放后的 Bitmap 创建 ImageSpan
			ImageSpan imageSpan = new ImageSpan(context, resizedBitmap);

			// 创建SpannableString
			SpannableString spannableString = new SpannableString(text);
			// The span covers every character, so the image is drawn in place of the whole text
			// rather than beside it.
			spannableString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return spannableString;
		} catch (Exception e) {
			// Any failure returns the text as plain, unstyled text, so callers always get a
			// non-null result.
			Syo("当前自定义布局项内容===组合键===找不到图片==" + e.getMessage());
			e.printStackTrace();
			// 处理异常情况，返回原始文本
			return new SpannableString(text);
		}
	}

	/**
	 * Only logs: builds a comma-separated list of id_vendor_product_descriptor:mode for each
	 * controller and prints it through Syo, so nothing shows when isRelease is true.
	 */
	public static void logHandleIdList(Context activityContext) {
		InputManager inputManager = (InputManager) activityContext.getSystemService(Context.INPUT_SERVICE);
		int[] deviceIds = inputManager.getInputDeviceIds();
		String content = "";
		for (int deviceId : deviceIds) {
			InputDevice device = inputManager.getInputDevice(deviceId);

			// getInputDevice can return null for an id whose device was removed after the id list
			// was read.
			if (device == null) {
				continue;
			}

			Syo("华为手柄 显示设备信息===设备名字===" + device.getName());

			// Skips alphabetic keyboards and names matched as remotes or system
			// inputs. Only the else branch treats a device as a possible controller.
			if (((device.getName().toLowerCase().contains("keyboard") && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC))
					|| (device.getName() != null && device.getName().contains("SKYWORTH_0120"))
					|| (device.getName() != null && device.getName().equals("uinput-fpc"))
					|| (device.getName() != null && device.getName().equals("cec_input"))
					|| (device.getName() != null && device.getName().startsWith("eventserver"))
					|| (device.getName() != null && device.getName().contains("Hi keyboard"))
					|| (device.getName() != null && device.getName().contains("MCE IR"))
					|| (device.getName() != null && device.getName().contains("sunxi-ir-uinput"))) {
				// 过滤掉键盘、遥控器等非手柄设备
			} else {
				Syo("Device===" + "ss===" + device.toString());
				if (isGameControllerDevice(device)) {
					int checkHandleResult = HandlesManager.checkCompanyHandleMode(device);
					Syo("显示设备信息===手柄模式判断===" + checkHandleResult);
					Syo("Device===Name：" + device.getName());
					Syo("Device===VendorId：" + device.getVendorId());
					Syo("Device===ProductId：" + device.getProductId());
					Syo("Device===Descriptor：" + device.getDescriptor());
					Syo("Device===Sources：" + device.getSources());
					Syo("Device===KeyboardType：" + device.getKeyboardType());
					Syo("Device===ControllerNumber：" + device.getControllerNumber());
					Syo("Device===KeyCharacterMap：" + device.getKeyCharacterMap().toString());
					Syo("Device===Id：" + device.getId());
					String deviceStr = device.getId() + "_" + device.getVendorId() + "_" + device.getProductId() + "_"
							+ device.getDescriptor();

					// content starts empty, so the first entry gets no leading comma and each
					// later one does.
					if (isNull(content)) {
						content = content + deviceStr + ":" + checkHandleResult;
					} else {
						content = content + "," + deviceStr + ":" + checkHandleResult;
					}
				}
			}
		}
		Syo("请求接口===查看手柄===最终结果===" + content);
	}

	/**
	 * 判断 InputDevice 是否为手柄设备。
	 * 
	 * @param device 要判断的 InputDevice
	 * @return 如果设备是手柄则返回 true，否则返回 false
	 */
	public static boolean isGameControllerDevice(InputDevice device) {
		// A null device is reported as a controller.
		if (device == null) {
			return true;
		}
		LogUtil.d("isDevice:id=" + device.getId() + ",name=" + device.getName() + ",VendorId=" + device.getVendorId()
				+ ",ProductId=" + device.getProductId());
		// Either test is enough, so a device with the gamepad source bit passes even without stick
		// axes.
		return hasJoystickAxes(device) || hasGamepadButtons(device);
	}

	// 判断设备是否具有 Joystick 轴
	private static boolean hasJoystickAxes(InputDevice device) {
		LogUtil.d("hasJoystickAxes_SOURCE_JOYSTICK:"+device.getName()+"="
				+((device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK));
		// Both the X and Y ranges must exist, and the range lookups run only when the joystick
		// source bit is present.
		boolean result = (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				&& getMotionRangeForJoystickAxis(device, MotionEvent.AXIS_X) != null
				&& getMotionRangeForJoystickAxis(device, MotionEvent.AXIS_Y) != null;
		LogUtil.d("hasJoystickAxes:"+device.getName()+"="+result);
		return result;
	}

	// 判断设备是否具有 Gamepad 按钮
	private static boolean hasGamepadButtons(InputDevice device) {
		// Masking and comparing against the whole constant requires every bit of SOURCE_GAMEPAD,
		// not merely some overlap.
		boolean result = (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
		LogUtil.d("hasGamepadButtons:"+device.getName()+"="+result);
		return result;
	}

	// 获取 Joystick 轴的 Motion Range
	private static InputDevice.MotionRange getMotionRangeForJoystickAxis(InputDevice device, int axis) {
		InputDevice.MotionRange range = device.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);

		// The fallback lets a device that reports its stick axes only under the gamepad source
		// still count.
		if (range == null) {
			// If the device does not have InputDevice.SOURCE_JOYSTICK, check InputDevice.SOURCE_GAMEPAD
			range = device.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
		}

		return range;
	}

	// 获取指定范围内的随机整数
	public static int get_Random_Int(int range) {
		// range must be positive or nextInt throws IllegalArgumentException; with range 3 the
		// result is 0, 1 or 2.
		Random random = new Random();
		// nextInt(range) 会返回 0 到 range-1 之间的随机整数
		return random.nextInt(range);
	}
}
