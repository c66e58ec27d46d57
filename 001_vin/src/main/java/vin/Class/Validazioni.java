package vin.Class;

/**
 * Field checks of the search windows (validaCampi); the callers only create it and call no member.
 */
public class Validazioni {
}
