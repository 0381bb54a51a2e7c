/*
 * Request bodies that Gson sends as JSON. The JSON keys are these property names, so renaming a
 * property changes what the portal receives. Every value is a String, including the ids and the
 * skip flag.
 */
package com.garvevio.freegames.web.request

// Every request carries the device: aId (Android ID), devName (model), andVCatName (SDK level),
// andVerCode (app version), andVerZip (panel), phoneBrand (maker), countryCode and mobileCode (MCC, MNC).

class HomeRequest(val aId: String, val devName: String, val andVCatName: String, val andVerCode: String,
                  val andVerZip: String, val phoneBrand: String, val countryCode: String, val mobileCode: String)

/**
 * catId picks the category whose games are listed. The other fields are the device fields.
 */
class GameListRequest(val catId: String, val aId: String, val devName: String, val andVCatName: String,
                      val andVerCode: String, val andVerZip: String, val phoneBrand: String,
                      val countryCode: String, val mobileCode: String)

/**
 * catId and itemId identify one game. The other fields repeat the device fields.
 */
class GameDetailsRequest(val catId: String, val itemId: String, val aId: String, val devName: String,
                         val andVCatName: String, val andVerCode: String, val andVerZip: String,
                         val phoneBrand: String, val countryCode: String, val mobileCode: String)

/**
 * Besides the device fields, carries gameId and the player's email, socialId, name and ip.
 */
class PlayGameRequest(val aId: String, val gameId: String, val email: String, val socialId: String,
                      val ip: String, val name: String, val devName: String, val andVCatName: String,
                      val andVerCode: String, val andVerZip: String, val phoneBrand: String,
                      val countryCode: String, val mobileCode: String)

/**
 * skip is a String like every other field. packageName and photo are sent along with the sign-in
 * identity.
 */
class SignInRequest(val skip: String, val email: String, val phone: String, val socialId: String,
                    val name: String, val photo: String, val packageName: String, val aId: String,
                    val devName: String, val andVCatName: String, val andVerCode: String,
                    val andVerZip: String, val phoneBrand: String, val countryCode: String,
                    val mobileCode: String)
