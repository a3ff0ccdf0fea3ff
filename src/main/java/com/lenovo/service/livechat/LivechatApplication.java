package com.lenovo.service.livechat;

import com.pelsavex.framework.PelsavexApplication;

/**
 * Declares no members; all behaviour comes from PelsavexApplication.
 */
public class LivechatApplication extends PelsavexApplication {
}
