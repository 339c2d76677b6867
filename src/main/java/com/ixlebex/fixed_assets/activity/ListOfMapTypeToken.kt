package com.ixlebex.fixed_assets.activity

import com.google.gson.reflect.TypeToken as a_2

/**
 * Subclassing keeps List<Map<String, Any>> readable at runtime despite erasure.
 */
class ListOfMapTypeToken : a_2<List<Map<String, Any>>>()
