package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment

/**
 * Strategy 接口定义了一个可以启动和停止的策略。
 */
interface Strategy {
    /**
     * Replaces the fragment the strategy uses for later work.
     */
    fun setFragment(fragment: Fragment)

    /**
     * start 方法用于开始执行策略。
     * 具体的实现由实现类提供。
     */
    fun start()

    /**
     * stop 方法用于停止执行策略。
     * 具体的实现由实现类提供。
     */
    fun stop()
}
