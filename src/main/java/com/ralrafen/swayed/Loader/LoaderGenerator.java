/*
 * Factory that returns a new FishSpinner for any number or name, since every branch builds the
 * same type.
 */
package com.ralrafen.swayed.Loader;

public class LoaderGenerator {

    public static LoaderView generateLoaderView(int loader) {
        switch (loader) {
            case 0:
                return new FishSpinner();
            case 1:
                return new FishSpinner();
            default:
                return new FishSpinner();
        }
    }

    public static LoaderView generateLoaderView(String loader) {
        // Switching on a null String throws NullPointerException before any case is checked.
        switch (loader) {
            case "FishSpinner":
                return new FishSpinner();
            default:
                return new FishSpinner();
        }
    }
}
