/*
 * Read-only snapshot of one session-quality sample and the network path it was taken on. Every
 * metric is kept exactly as the engine's text, so no units are converted and no numbers are parsed
 * here. Callers that need a number must parse it and handle null.
 */
package com.briteto.roamtool.bean;

/**
 * 一次会话质量采样（数值为引擎给出的文本），以及连接两端的地址和候选类型、解码器，供 ApiRequest.conversationCollect 上报
 */
public class QosDetailBean {
    /**
     * Text rather than a number, so an absent or unusual engine value passes into the report
     * unchanged.
     */
    private String networkDelay;
    private String packetsLostRate;
    private String jitterBufferMs;
    private String frameRateReceived;
    private String frameRateOutput;
    private String decodeMs;
    private String frameHeight;
    private String nacksSent;
    private String pliCount;
    /**
     * Address and candidate type are paired for each end, so the report shows which route the
     * session took.
     */
    private String localAddress;
    private String localCandidateType;
    private String remoteAddress;
    private String remoteCandidateType;
    private String decoder;

    public String getNetworkDelay() {
        return networkDelay;
    }

    public String getPacketsLostRate() {
        return packetsLostRate;
    }

    public String getJitterBufferMs() {
        return jitterBufferMs;
    }

    public String getFrameRateReceived() {
        return frameRateReceived;
    }

    public String getFrameRateOutput() {
        return frameRateOutput;
    }

    public String getDecodeMs() {
        return decodeMs;
    }

    public String getFrameHeight() {
        return frameHeight;
    }

    public String getNacksSent() {
        return nacksSent;
    }

    public String getPliCount() {
        return pliCount;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getLocalCandidateType() {
        return localCandidateType;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteCandidateType() {
        return remoteCandidateType;
    }

    public String getDecoder() {
        return decoder;
    }
}
