/*
 * Holds one URL in a public, mutable field that code can read and replace.
 */
package net.dravafen.papertrell.sociallayer;

/**
 * The avatar URL a comment or user-action row loads, kept per row position by the adapters.
 */
public class AdapterImageURl {

	public String url;

	public AdapterImageURl(String url) {
		this.url = url;
	}
}
