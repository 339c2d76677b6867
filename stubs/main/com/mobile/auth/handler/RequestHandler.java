// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): what carries out a request.
package com.mobile.auth.handler;

public interface RequestHandler<T> {
}
