/*
 * Tracks coin progress for a charging screen in one shared instance. Screens feed it through
 * bindCoinInfo, applyCoinStatus or buildHintText, which store curCoin, totalCoin, chargeMode and
 * the listener under the instance lock, and which may start a daemon Timer. Every 3 s the timer
 * adds coins up to totalCoin and posts the button status, the count and a rebuilt hint to the
 * listener on the main thread. stopTimer halts the ticks, and the most recently bound listener
 * receives every update.
 */
package com.mx.brivonix.walk.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.zm.common.util.LogUtils
import helpers.BigDataReportHelper
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class MainPageWrapper private constructor() {
    private var curCoin = 0
    /**
     * Ceiling for the timer. Ticks stop and curCoin is clamped once it reaches this value.
     */
    private var totalCoin = 1000
    /**
     * bindCoinInfo only ever sets this to true. buildHintText may overwrite it, and buildHintSpan
     * reads it.
     */
    private var isTodayCoinFull = false
    private var chargeMode = -1
    private  var listener: CoinInfoListener? = null
    private var timer: Timer? = null

    companion object {

        private var instance: MainPageWrapper? = null

        @Synchronized
        fun getInstance(): MainPageWrapper {
            if (instance == null) {
                instance = MainPageWrapper()
            }
            return instance!!
        }

    }

    @Synchronized
    fun bindCoinInfo(curCoin: Int,totalCoin: Int,chargeMode: Int,listener: CoinInfoListener){
        this.listener = listener
        this.curCoin = curCoin
        this.totalCoin = totalCoin
        LogUtils.d("===========setListener===$curCoin======$totalCoin====$chargeMode")
        // The day counts as full only for the exact pair 1000 and 0. Nothing in this method resets
        // the flag to false.
        if (this.curCoin == 1000 && this.totalCoin == 0){
            isTodayCoinFull = true
        }
        // With the timer running, the listener gets its first update after the 3 s delay.
        // Otherwise the hint and button status are pushed at once.
        if (chargeMode != 0 && !isTodayCoinFull){
            startAutoAddTask()
        }else{
            listener.hintText(buildHintText(curCoin,isTodayCoinFull,chargeMode))
            listener.ivOptionStatus(getOptionStatus(chargeMode,isTodayCoinFull,curCoin))
        }
    }

    /**
     * Besides building text, this overwrites three fields and, in charge mode 1, restarts the
     * timer.
     */
    @Synchronized
    fun buildHintText(curCoin: Int,isTodayFull: Boolean,chargeMode: Int): SpannableStringBuilder{
        isTodayCoinFull = isTodayFull
        this.curCoin = curCoin
        this.chargeMode = chargeMode
        val builder = SpannableStringBuilder()
        if (isTodayCoinFull){
            builder.append("今日金币已领完")
        }else{
            if (chargeMode == 0){
                if (this.curCoin < 200){
                    builder.append("充电可自动赚取金币")
                }else{
                    builder.append("你有${curCoin}金币待领取")
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),0,2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    // For curCoin 250, the number fills indexes 2 to 4. The first 金 sits at index
                    // 5, so that span is 2..5 and the final span covers 5 to the end.
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFF800")),2,builder.indexOf("金"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),builder.indexOf("金"),builder.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }else if (chargeMode == 1){
                // Each call in mode 1 cancels the running schedule and starts a new one, so
                // repeated calls push the next tick back by 3 s.
                startAutoAddTask()
                if (this.curCoin>=200){
                    builder.append("你有${curCoin}金币待领取")
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),0,2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFF800")),2,builder.indexOf("金"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),builder.indexOf("金"),builder.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }else{
                    builder.append("你已赚取了${curCoin}金币")
                    // The prefix here is five characters long. For curCoin 35, the number fills
                    // indexes 5 and 6.
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),0,5,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFF800")),5,builder.indexOf("金"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),builder.indexOf("金"),builder.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
        }
        return builder
    }

    fun reportOptionClick(optionStatus: Int){
        // Statuses 1 to 3 get their own event codes. Status 0 and any unknown value report the
        // same code as 1.
        val eventCode = when (optionStatus) {
            1 -> {
                "dd_monicd_click"
            }
            2 -> {
                "dd_profit_click"
            }
            3 -> {
                "dd_more_click"
            }
            else -> {
                "dd_monicd_click"
            }
        }
        BigDataReportHelper.trackAction(
            "user_action",
            listOf(
                "charge",
                eventCode,
                "null",
                "null"
            )
        )
    }

    fun stopTimer(){
        // Only cancels the ticks. The listener and the coin fields keep their last values.
        timer?.cancel()
        timer = null
    }

    @Synchronized
    fun applyCoinStatus(status: Int,curCoin: Int,chargeMode: Int,totalCoin: Int, coinInfoListener: CoinInfoListener){
        // Status 1 returns before any field changes.
        if (status == 1){
            return
        }
        this.curCoin = curCoin
        this.chargeMode = chargeMode
        this.listener = coinInfoListener
        this.totalCoin = totalCoin
        // Status 0 shows button 1 and starts the timer, and 2 reports the passed coins on the main
        // thread. Status 3 shows button 3, and any other status only stores the fields.
        when(status){
            0->{
                coinInfoListener.ivOptionStatus(1)
                startAutoAddTask()
            }
            2->{
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.canGetCoin(curCoin)
                }
            }
            3->{
                coinInfoListener.ivOptionStatus(3)
            }
        }
    }

    /**
     * Mode 1 yields 1, 2 or 3, and other modes yield 0, 2 or 3. For example, mode 0, not full,
     * with 150 coins gives 0, and 200 coins gives 2.
     */
    fun getOptionStatus(chargeMode: Int, isTodayCoinFull: Boolean, curCoin: Int): Int {
        return if (chargeMode == 1){
            if (!isTodayCoinFull){
                if (curCoin >= 200){
                    2
                }else{
                    1
                }
            }else{
                3
            }
        }else{
            if (!isTodayCoinFull){
                if (curCoin>=200){
                    2
                }else{
                    0
                }
            }else{
                3
            }
        }
    }

    /**
     * Adds 5 coins every 3 s after a 3 s delay, on the timer thread, holding the lock that the
     * screens' writers hold. With curCoin 190 and totalCoin 200, it reaches 200 after two ticks and
     * stops.
     */
    private fun  startAutoAddTask(){
        val task = object : TimerTask() {
            // Locking the wrapper stops a tick from interleaving with the synchronized writers
            // above.
            override fun run(): Unit = synchronized(this@MainPageWrapper) {
                this@MainPageWrapper.curCoin+=5
                LogUtils.tag("MainPageWrapper").d("==========curCoin==${this@MainPageWrapper.curCoin}====totalCoin===${this@MainPageWrapper.totalCoin}")
                // With totalCoin 203 and curCoin 200, the tick makes 205, which is clamped back to
                // 203 and ends the schedule.
                if (this@MainPageWrapper.curCoin >= this@MainPageWrapper.totalCoin){
                    timer?.cancel()
                    timer = null
                    this@MainPageWrapper.curCoin = this@MainPageWrapper.totalCoin
                }
                // These coroutines run after the lock is released, so they read the fields as they
                // stand at that moment.
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.ivOptionStatus(if (this@MainPageWrapper.curCoin < 200) 1 else 2)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.coinInfo(curCoin)
                    // buildHintSpan reads the shared fields without holding the lock.
                    listener?.hintText(buildHintSpan())
                }
            }
        }

        try {
            // The previous schedule is cancelled first, so each call leaves only its new schedule
            // running. Timer(true) runs on a daemon thread.
            timer?.cancel()
            timer = null
            if(timer == null) {
                timer = Timer(true)
            }
            timer?.schedule(task, 3000, 3000)
        } catch (e: Exception) {
            // If scheduling throws, the error is logged and no ticks run.
            Timber.e(e)
        }
    }
    /**
     * Produces the same text and colours as buildHintText in mode 1, but only reads state and
     * never starts the timer.
     */
    private fun buildHintSpan(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        if (isTodayCoinFull){
            builder.append("今日金币已领完")
        }else{
            if (curCoin < 200){
                builder.append("你已赚取了${curCoin}金币")
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),0,5,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFF800")),5,builder.indexOf("金"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),builder.indexOf("金"),builder.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }else{
                builder.append("你有${curCoin}金币待领取")
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),0,2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFF800")),2,builder.indexOf("金"),Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")),builder.indexOf("金"),builder.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        return builder
    }

}
