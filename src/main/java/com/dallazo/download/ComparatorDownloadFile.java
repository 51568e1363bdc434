/*
 * Orders DownloadFile objects by their chapter number, ascending, so sorting puts lower-numbered
 * chapters first and equal numbers compare as 0.
 */
package com.dallazo.download;

import java.util.Comparator;

/**
 * 对象排序 类
 */
public class ComparatorDownloadFile implements Comparator<DownloadFile> {
    // 排序规则
    @Override
    public int compare(DownloadFile params1, DownloadFile params2) {
        // Both files must have a chapter set, or this dereference throws.
        int number1 = params1.getChapter().getNumber();
        int number2 = params2.getChapter().getNumber();
        if (number1 == number2) {
            return 0;
        } else if (number1 > number2) {
            return 1;
        } else {
            return -1;
        }
    }
}
