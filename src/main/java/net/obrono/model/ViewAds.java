package net.obrono.model;

/**
 * Marks an ad row in a list.
 */
public class ViewAds {
}
