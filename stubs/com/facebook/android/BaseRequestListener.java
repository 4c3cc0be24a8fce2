// Stand-in for the Facebook SDK's BaseRequestListener: callers supply onComplete.
package com.facebook.android;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
