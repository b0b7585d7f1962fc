// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not on any reachable registry).
// The app only passes it through PlatformActionListener into Message.obj.
package cn.sharesdk.framework;

/** 分享平台（占位，只作为回调参数） */
public class Platform {
}
