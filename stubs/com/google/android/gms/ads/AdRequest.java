/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

/**
 * Has no Builder, unlike the library's AdRequest.
 */
public class AdRequest {
}
