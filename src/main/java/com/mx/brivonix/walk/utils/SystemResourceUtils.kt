package com.mx.brivonix.walk.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.zm.common.util.LogUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * 该类主要处理与系统资源（如SD卡、存储空间）相关的操作。
 */
object SystemResourceUtils {
    // 整数格式
    private val integerFormat = DecimalFormat("#0")
    // 保留一位小数的格式
    private val decimalFormat = DecimalFormat("#0.#")

    /**
     * 检查SD卡是否已经被挂载
     */
    fun isSdCardMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 将格式化后的字节长度值转化为字符串值返回
     * @param size 文件大小 as Long
     * @param isInteger 是否为整数
     */
    fun formatSize(size: Long, isInteger: Boolean): String {
        val format = if (isInteger) integerFormat else decimalFormat
        // Only 1 to 1023 print as bytes; 0 and negatives (such as the -1 below) fall into the
        // scaled branch and print "0K" (a negative fraction would print "-0K").
        return if (1L > size || 1023L < size) {
            // The division keeps the fraction for the format to round, so 1536 gives "1.5K" with
            // the decimal format and "2K" with the integer one.
            if (size < 1048576L)
                "${format.format(maxOf(size, 0L) / 1024.0)}K"
            else if (size < 1073741824L)
                "${format.format(size / 1048576.0)}M"
            else format.format(size / 1073741824.0) + "G"
        } else {
            "${format.format(size)}B"
        }
    }

    /**
     * 查询SD卡可用空间大小并返回
     * @return SD卡的可用空间 as Long，或者当SD卡未被挂载时返回-1
     */
    fun getSdCardAvailableSize(): Long {
        return if (isSdCardMounted()) {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdcardDir.path)
            val availableBlocks = stat.availableBlocksLong
            val blockSize = stat.blockSizeLong
            // Bytes are block size times available block count, computed in Long.
            blockSize * availableBlocks
        } else -1
    }

    /**
     * 查询内部存储可用空间大小并返回
     * @return 内部存储的可用空间 as Long
     */
    fun getDataAvailableSize(): Long {
        val dataDir = Environment.getDataDirectory()
        val stat = StatFs(dataDir.path)
        val availableBlocks = stat.availableBlocksLong
        val blockSize = stat.blockSizeLong
        return blockSize * availableBlocks
    }

    /**
     * Returns the bytes the system reports as available, not the total.
     */
    fun getAvailableMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        LogUtils.d("===========内存total===${mi.totalMem}==========可用的内存==${mi.availMem}")
        return mi.availMem
    }

    /**
     * 获取SD卡总大小
     * @return SD卡的总大小 as Long，或者当SD卡未被挂载时返回-1
     */
    fun getSdCardTotalSize(): Long {
        return if (isSdCardMounted()) {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdcardDir.path)
            val totalBlocks = stat.blockCountLong
            val blockSize = stat.blockSizeLong
            blockSize * totalBlocks
        } else -1
    }

    /**
     * 获取内部存储总大小
     * @return 内部存储的总大小 as Long
     */
    fun getDataTotalSize(): Long {
        val dataDir = Environment.getDataDirectory()
        val stat = StatFs(dataDir.path)
        val totalBlocks = stat.blockCountLong
        val blockSize = stat.blockSizeLong
        return blockSize * totalBlocks
    }
    /**
     * 获取系统总内存
     * @param context 上下文
     * @return 系统总内存 as Long
     */
    fun getTotalMemorySize(context: Context): Long {
        try {
            val file = FileReader("/proc/meminfo")
            val br = BufferedReader(file, 2048)
            // Only the first line is read; it is taken to hold "MemTotal:", otherwise indexOf
            // yields -1 and substring throws, which the IOException catch does not handle.
            val totalMemorySize: String = br.readLine()
            val memsize: String = totalMemorySize.substring(totalMemorySize.indexOf("MemTotal:"))
            br.close()
            LogUtils.d("=====getTotalMemorySize===$memsize")
            // Every non-digit is stripped, so "MemTotal:  3882000 kB" becomes "3882000".
            val regEx = "[^0-9]".toPattern()
            val matcher = regEx.matcher(memsize)
            val result = matcher.replaceAll("")
            val mem : Int = result.trim().toInt();
            val readSize = 1024L
            // The kB value times 1024 gives bytes, and Int times Long is computed in Long.
            return mem*readSize
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached only after an IOException, so 0 means the file could not be read.
        return 0L
    }

    /**
     * 获取已用内存
     * @param context 上下文
     * @return 已用内存 as Long
     */
    fun getUsedMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        LogUtils.d("===========内存total===${mi.totalMem}==========可用的内存==${mi.availMem}")
        // Used memory in bytes is the total minus what the system reports as available.
        return mi.totalMem - mi.availMem
    }


}
