// Stand-in for the ad SDK (an ad service that is not rebuilt here): extra facts of a closed splash.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
