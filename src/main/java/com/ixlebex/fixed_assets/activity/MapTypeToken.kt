/*
 * Gson type token carrying the generic type Map<String, Any>.
 */
package com.ixlebex.fixed_assets.activity

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String, Any>>()
