package ads.adapter;

/**
 * 发起广告请求的加载器。加载回调（RewardLoadListener、SplashLoadListener）创建时会收到它，但不保留。
 */
public interface AdLoader {
}
