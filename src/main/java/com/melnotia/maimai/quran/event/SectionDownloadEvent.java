package com.melnotia.maimai.quran.event;

import com.melnotia.maimai.quran.bean.Section;

/**
 * The download of one section's audio moved on (progress, done or failed).
 */
public class SectionDownloadEvent {

    public final Section quranSection;

    public SectionDownloadEvent(Section quranSection) {
        this.quranSection = quranSection;
    }
}
