/* Stand-in for the Millennial Media ad request: carries nothing, as no ad network is reached. */
package com.millennialmedia.android;

public class MMRequest {
}
