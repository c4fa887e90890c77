/*
 * Turns /proc/cpuinfo into sorted key:value pairs joined with |.
 */
package app.deviceinfo

import java.io.File
import java.util.Scanner

object CpuInfoReader: () -> Any {
    override fun invoke(): Any {
        val list = arrayListOf<String>()
        val s = Scanner(File("/proc/cpuinfo"))
        while (s.hasNextLine()) {
            // Lines without ": " are dropped, and text after a second separator is lost;
            // "processor\t: 0" becomes "processor:0".
            val split = s.nextLine().split(": ")
            if (split.size > 1) {
                list.add("${split[0].trim { it <= ' ' }}:${split[1].trim { it <= ' ' }}")
            }
        }
        return list.sorted().joinToString(separator = "|")
    }
}
