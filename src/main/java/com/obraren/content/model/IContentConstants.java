package com.obraren.content.model;

/**
 * Constants of the content requests.
 */
public interface IContentConstants {
    /** userId sent where the request is not tied to a user */
    String DEFAULT_USER_ID = "0";
}
