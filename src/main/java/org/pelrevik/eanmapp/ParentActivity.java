/*
 * Empty AppCompatActivity subclass that adds no members or behaviour of its own.
 */
package org.pelrevik.eanmapp;

import androidx.appcompat.app.AppCompatActivity;

public class ParentActivity extends AppCompatActivity {
}
