/*
 * Declares one method returning a Context; Global.initUtils registers an implementation through
 * ContextUtils.
 */
package com.velredor.utils.external;

import android.content.Context;

public interface IContext {
    Context getHostContext();
}
