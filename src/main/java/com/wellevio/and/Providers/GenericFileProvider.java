/*
 * A subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.wellevio.and.Providers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
