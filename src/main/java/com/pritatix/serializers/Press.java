package com.pritatix.serializers;

/**
 * A press release from the stored config's "Press": its title (HTML) and the page it opens.
 */
public class Press extends Navigation {
}
