// Stands in for com.twitter.sdk.android.core.TwitterSession of Twitter Kit (no registry serves
// it): a signed-in Twitter session.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
