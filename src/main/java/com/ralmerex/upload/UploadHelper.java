package com.ralmerex.upload;

/**
 * Only declared as a field type (AddProductActivity); nothing constructs or calls it.
 */
public class UploadHelper {
}
