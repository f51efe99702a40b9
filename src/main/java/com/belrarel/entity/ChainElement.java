package com.belrarel.entity;

/** A part of a scene as scene.json holds it; the scene code names it only as a type. */
public class ChainElement {
}
