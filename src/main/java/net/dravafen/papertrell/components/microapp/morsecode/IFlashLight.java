/*
 * Contract for a light that setOn and setOff toggle and that release frees.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

/**
 * The camera flash used as a torch by Transmit.
 */
public interface IFlashLight {

	void setOn();

	void setOff();

	/** Turns the light off and gives the camera back. */
	void release();
}
