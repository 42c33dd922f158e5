/*
 * Scales and fades pages as they scroll in ViewPager2; pages beyond one width away are made fully
 * transparent.
 */
package com.example.businformation_en

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * ViewPager2のスクロールアニメーションを滑らかにするトランスフォーマー
 */
class SmoothPageTransformer : ViewPager2.PageTransformer {
    
    private val MIN_SCALE = 0.96f
    private val MIN_ALPHA = 0.92f

    override fun transformPage(view: View, position: Float) {
        when {
            position < -1 -> { // 完全に画面外（左）
                view.alpha = 0f
            }
            position <= 1 -> { // 画面内
                // scale adjustment
                val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                
                // alpha adjustment
                view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
            }
            else -> { // 完全に画面外（右）
                view.alpha = 0f
            }
        }
    }
}
