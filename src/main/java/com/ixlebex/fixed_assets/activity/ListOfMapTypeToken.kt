/*
 * Gson type token carrying the generic type List<Map<String, Any>>.
 */
package com.ixlebex.fixed_assets.activity

import com.google.gson.reflect.TypeToken

class ListOfMapTypeToken : TypeToken<List<Map<String, Any>>>()
