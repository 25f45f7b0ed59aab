/*
 * An open, empty AppCompatActivity subclass for other activities to extend.
 */
package us.zoom.uicommon.activity

import androidx.appcompat.app.AppCompatActivity

open class ZMActivity : AppCompatActivity()
