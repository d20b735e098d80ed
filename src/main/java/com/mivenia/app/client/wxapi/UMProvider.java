/*
 * Inherits all content-URI file sharing from androidx FileProvider unchanged.
 */
package com.mivenia.app.client.wxapi;

import androidx.core.content.FileProvider;

public class UMProvider extends FileProvider { }
