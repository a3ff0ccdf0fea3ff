/* Stand-in for the Umeng social SDK: the share service handle (the app calls nothing on it). */
package com.umeng.socialize.controller;

public class UMSocialService {
}
