/*
 * Declares an empty interface in this package, with no methods or constants.
 */
package de.caldatec.rang.decompiler;

public interface SUCK_MY_FUCKING_DICK_YOUR_DECOMPILER {

}
