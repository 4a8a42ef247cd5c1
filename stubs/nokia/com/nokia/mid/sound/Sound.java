/*
 * Stand-in for the phone's sound device (Nokia sound API, which no package registry serves). It
 * keeps the data and format it is given, and play and stop print one line each, so a run shows
 * what reached the device.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private byte[] data;
    private int format;
    private SoundListener listener;

    public Sound(byte[] data, int format)
    {
        init(data, format);
    }

    public void init(byte[] data, int format)
    {
        this.data = data;
        this.format = format;
    }

    public void setSoundListener(SoundListener listener)
    {
        this.listener = listener;
    }

    public void play(int loops)
    {
        System.out.println("Sound play: " + formatName() + ", " + data.length + " bytes, loops " + loops);
    }

    public void stop()
    {
        System.out.println("Sound stop: " + formatName());
    }

    private String formatName()
    {
        return format == FORMAT_WAV ? "WAV" : "TONE";
    }
}
