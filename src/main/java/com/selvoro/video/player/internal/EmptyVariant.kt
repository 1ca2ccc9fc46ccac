/*
 * Declares a VariantBase subclass that adds no members of its own.
 */
package com.selvoro.video.player.internal

class EmptyVariant : VariantBase()
