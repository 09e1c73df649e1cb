// Stand-in for Play In-App Review's ReviewInfo (com.google.android.play:review, served only as an AAR).
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
