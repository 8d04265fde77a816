/*
 * A single setter through which implementers receive the language as an int.
 */
package com.tds.xdg.authorization;

public interface IAuthorizationLanguage {
    void setLanguage(int language);
}
