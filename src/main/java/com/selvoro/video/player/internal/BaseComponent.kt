/*
 * An empty abstract class that gives subclasses no state or behavior.
 */
package com.selvoro.video.player.internal

abstract class BaseComponent
