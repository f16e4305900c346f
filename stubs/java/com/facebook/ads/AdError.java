// Stand-in for Facebook Audience Network's AdError: the error handed to AdListener.onError.
package com.facebook.ads;

/**
 * Holds nothing here, unlike the library's AdError, which has getErrorCode() and
 * getErrorMessage().
 */
public class AdError {
}
