package com.ixlebex.fixed_assets.activity

import com.google.gson.reflect.TypeToken as a_2

/**
 * Subclassing keeps Map<String, Any> readable at runtime despite erasure.
 */
class MapTypeToken : a_2<Map<String, Any>>()
