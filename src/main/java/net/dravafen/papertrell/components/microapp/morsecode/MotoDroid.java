package net.dravafen.papertrell.components.microapp.morsecode;

/**
 * Torch for Motorola devices; these take the same camera flash mode as the others.
 */
public class MotoDroid extends HTCSamsungLEDFlash {
}
