/*
 * Interface with no methods; implementing it adds no behavior or contract.
 */
package com.vellatro.photomanager.ui;

public interface MarkerInterface {
}
