/*
 * Two int mode constants: 0 for create, 1 for open.
 */
package com.lenovo.service.livechat.filedialog;

public class SelectionMode
{
	public static final int MODE_CREATE	= 0;
	public static final int MODE_OPEN	= 1;
}
