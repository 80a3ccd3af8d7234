package com.obmeza.network.models.shared;

/**
 * An ApiResponse whose data is a plain string.
 */
public class StringDataApiResponse extends ApiResponse<String> {
}
