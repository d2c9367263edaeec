#!/usr/bin/python3
"""Writes the tiny privacy model used by tests in place of the real NER model, which can't be
fetched here: model.onnx (token classification: embedding lookup, then a linear layer, masked by
attention_mask), a WordPiece tokenizer.json and a config.json with id2label, in the formats of the
real assets. The weights are solved so that name tokens come out as PERSON and "rome" as CITY.
Needs Debian's python3-onnx and python3-numpy. Run from this folder: /usr/bin/python3 make_tiny_model.py
"""
import json

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

VOCAB = ["[PAD]", "[UNK]", "[CLS]", "[SEP]", "my", "name", "is", "alice", "ross", "##i", "lives",
         "in", "rome", "call", "me", "at", "hello", "."]
LABELS = ["O", "B-PERSON", "I-PERSON", "B-CITY"]
TARGET = {"alice": "B-PERSON", "ross": "I-PERSON", "##i": "I-PERSON", "rome": "B-CITY"}
HIDDEN = 24

rng = np.random.default_rng(7)
emb = rng.normal(size=(len(VOCAB), HIDDEN)).astype(np.float32)
target = np.zeros((len(VOCAB), len(LABELS)), dtype=np.float32)
for i, token in enumerate(VOCAB):
    target[i, LABELS.index(TARGET.get(token, "O"))] = 4.0
# emb has full row rank, so the least-squares weights reproduce the target logits exactly.
weight = np.linalg.lstsq(emb, target, rcond=None)[0].astype(np.float32)
bias = np.zeros(len(LABELS), dtype=np.float32)

nodes = [
    helper.make_node("Gather", ["emb", "input_ids"], ["hidden"]),
    helper.make_node("MatMul", ["hidden", "weight"], ["projected"]),
    helper.make_node("Add", ["projected", "bias"], ["raw"]),
    helper.make_node("Cast", ["attention_mask"], ["mask_f"], to=TensorProto.FLOAT),
    helper.make_node("Unsqueeze", ["mask_f", "last_axis"], ["mask3"]),
    helper.make_node("Mul", ["raw", "mask3"], ["logits"]),
]
graph = helper.make_graph(
    nodes, "tiny_pii",
    [helper.make_tensor_value_info(n, TensorProto.INT64, ["batch", "sequence"])
     for n in ("input_ids", "attention_mask")],
    [helper.make_tensor_value_info("logits", TensorProto.FLOAT, ["batch", "sequence", len(LABELS)])],
    [numpy_helper.from_array(emb, "emb"), numpy_helper.from_array(weight, "weight"),
     numpy_helper.from_array(bias, "bias"), numpy_helper.from_array(np.array([-1], dtype=np.int64), "last_axis")],
)
model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 17)])
model.ir_version = 8
onnx.checker.check_model(model)
onnx.save(model, "model.onnx")

with open("tokenizer.json", "w") as f:
    json.dump({
        "version": "1.0",
        "normalizer": {"type": "BertNormalizer", "lowercase": True},
        "pre_tokenizer": {"type": "BertPreTokenizer"},
        "model": {"type": "WordPiece", "unk_token": "[UNK]", "continuing_subword_prefix": "##",
                  "vocab": {t: i for i, t in enumerate(VOCAB)}},
    }, f, indent=1)
with open("config.json", "w") as f:
    json.dump({"model_type": "tiny-pii", "id2label": {str(i): l for i, l in enumerate(LABELS)},
               "max_position_embeddings": 64}, f, indent=1)
