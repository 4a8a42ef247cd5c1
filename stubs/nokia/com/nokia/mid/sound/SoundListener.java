/*
 * Stand-in for the phone's Nokia sound API, which no package registry serves.
 */
package com.nokia.mid.sound;

public interface SoundListener
{
    public abstract void soundStateChanged(Sound sound, int event);
}
