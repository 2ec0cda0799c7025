/*
 * Stand-in for the ad service, which is not rebuilt here: it lets the gallery's code run and shows
 * no ads.
 */
package com.Albelio.Creepy.horror;

final class AdHelper {
	static void prepareAds() {
	}
}
