/*
 * Empty generic class; in this package the simple name List refers to it, so code here writes
 * java.util.List in full.
 */
package belbezo.controller;

class List<T> {
}
