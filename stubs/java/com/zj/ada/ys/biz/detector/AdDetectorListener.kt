// Stand-in for the splash SDK's detector callback type; ImageSplashAdView only carries it.
package com.zj.ada.ys.biz.detector

interface AdDetectorListener
