package com.zalnolio.cchelper.lenovo;

/**
 * The helper's resource ids under the name its service reads them by.
 */
public final class R extends ResourceIds {
}
