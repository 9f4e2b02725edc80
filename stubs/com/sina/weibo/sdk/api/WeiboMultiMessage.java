/*
 * Stand-in for the Weibo SDK's share message (not served by any registry): text plus one media
 * object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
