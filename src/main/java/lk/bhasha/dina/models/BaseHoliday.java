/*
 * Empty Serializable supertype that lets holidays, events, month headers and separators share one
 * list.
 */
package lk.bhasha.dina.models;

import java.io.Serializable;

public class BaseHoliday implements Serializable {

}
