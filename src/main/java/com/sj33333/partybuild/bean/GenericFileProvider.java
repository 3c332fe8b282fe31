/*
 * Subclass of FileProvider that adds no behavior and inherits everything from the support library
 * class.
 */
package com.sj33333.partybuild.bean;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
