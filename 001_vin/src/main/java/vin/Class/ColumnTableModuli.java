package vin.Class;

/**
 * Row type of the second and third module lists of admin MODULI; its only caller
 * (Admin_moduliController) keeps the lists and calls no member of it.
 */
public class ColumnTableModuli {
}
