/*
 * Two-level holder: getRender_strategy().getRender_type() gives the server's render choice as an
 * int that is not mapped to named modes here.
 */
package com.briteto.roamtool.bean;

/**
 * api/init 的 data：服务端给本机定的渲染方式
 */
public class InitLoadBean {
    private RenderStrategyBean render_strategy;

    public RenderStrategyBean getRender_strategy() {
        return render_strategy;
    }

    public static class RenderStrategyBean {
        private int render_type;

        public int getRender_type() {
            return render_type;
        }
    }
}
