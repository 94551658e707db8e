package com.pritatix.serializers;

/**
 * One page of a two-tab home tile: its title and the URL it shows.
 */
public class Tabs extends Navigation {
}
